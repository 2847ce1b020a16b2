package com.valvito.sonaktimo;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int flag_blue = 2130837508;

    public static int flag_red = 2130837509;

    public static int ic_bg = 2130837510;

    public static int sky = 2130837513;
  }

  public static final class drawable {
    private drawable() {}

    public static int splash_bonjou = 2130968595;

    public static int splash_window = 2130968596;
  }

  public static final class font {
    private font() {}

    public static int baloo2_600 = 2131034112;

    public static int baloo2_700 = 2131034113;

    public static int baloo2_800 = 2131034114;

    public static int nunito_400 = 2131034115;

    public static int nunito_600 = 2131034116;

    public static int nunito_700 = 2131034117;

    public static int nunito_800 = 2131034118;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131296256;

    public static int ic_launcher_foreground = 2131296257;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131361793;
  }

  public static final class style {
    private style() {}

    public static int Theme_SonAkTiMo = 2131427338;
  }

  public static final class xml {
    private xml() {}

    public static int data_extraction_rules = 2131558400;
  }
}
