package net.valdenor.flutter_platform_alert;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static int abort = 0x7f0f002d;

    public static int cancel = 0x7f0f0048;

    public static int continue_button = 0x7f0f0067;

    public static int ignore = 0x7f0f0084;

    public static int no = 0x7f0f00e4;

    public static int ok = 0x7f0f00ea;

    public static int retry = 0x7f0f010e;

    public static int try_again = 0x7f0f0124;

    public static int yes = 0x7f0f012d;

  }
  public static final class style {
    private style() {}

    public static int AlertDialogCustom = 0x7f100002;

  }
}
