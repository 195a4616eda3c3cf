/*
 * Integer ids for views, one per name, from action0 at 2131296292 up to wrap_content at
 * 2131297776. Values strictly increase in declaration order, so no two fields share a value. Most
 * fields are constant variables; four get their values in the static block and are read at class
 * initialization instead.
 */
package app.resources.ids;

public final class ViewIds {
  /**
   * action0 holds the smallest value here; the action bar ids after it run from 2131296297 to
   * 2131296303 without a break.
   */
  public static final int action0 = 2131296292;
  
  public static final int action_bar = 2131296297;
  
  public static final int action_bar_activity_content = 2131296298;
  
  public static final int action_bar_container = 2131296299;
  
  public static final int action_bar_root = 2131296300;
  
  public static final int action_bar_spinner = 2131296301;
  
  public static final int action_bar_subtitle = 2131296302;
  
  public static final int action_bar_title = 2131296303;
  
  public static final int action_context_bar = 2131296305;
  
  public static final int action_divider = 2131296306;
  
  public static final int action_menu_divider = 2131296312;
  
  public static final int action_menu_presenter = 2131296313;
  
  public static final int action_mode_bar = 2131296314;
  
  public static final int action_mode_bar_stub = 2131296315;
  
  public static final int action_mode_close_button = 2131296316;
  
  public static final int activity_chooser_view_content = 2131296326;
  
  public static final int alertTitle = 2131296348;
  
  public static final int always = 2131296350;
  
  public static final int beginning = 2131296417;
  
  public static final int buttonPanel = 2131296464;
  
  public static final int cancel_action = 2131296485;
  
  public static final int checkbox = 2131296499;
  
  public static final int chronometer = 2131296504;
  
  public static final int collapseActionView = 2131296509;
  
  public static final int contentPanel = 2131296587;
  
  public static final int custom = 2131296607;
  
  public static final int customPanel = 2131296608;
  
  public static final int decor_content_parent = 2131296630;
  
  public static final int default_activity_button = 2131296631;
  
  public static final int disableHome = 2131296645;
  
  public static final int edit_query = 2131296655;
  
  public static final int end = 2131296674;
  
  public static final int end_padder = 2131296675;
  
  public static final int expand_activities_button = 2131296702;
  
  public static final int expanded_menu = 2131296703;
  
  /**
   * Set to 2131296820 in the static block, which keeps it between expanded_menu at 2131296703 and
   * home at 2131296830 in the rising sequence.
   */
  public static final int grid;
  
  public static final int home = 2131296830;
  
  public static final int homeAsUp = 2131296831;
  
  /**
   * Set to 2131296865 in the static block, between homeAsUp and ifRoom.
   */
  public static final int icon;
  
  public static final int ifRoom = 2131296874;
  
  public static final int image = 2131296875;
  
  public static final int info = 2131296881;
  
  /**
   * Set to 2131296977 in the static block, between info and line1.
   */
  public static final int label;
  
  public static final int line1 = 2131296992;
  
  public static final int line3 = 2131296993;
  
  public static final int list = 2131296998;
  
  public static final int listMode = 2131296999;
  
  public static final int list_item = 2131297006;
  
  public static final int media_actions = 2131297059;
  
  public static final int middle = 2131297086;
  
  public static final int multiply = 2131297091;
  
  public static final int never = 2131297094;
  
  public static final int none = 2131297104;
  
  public static final int normal = 2131297105;
  
  public static final int parentPanel = 2131297196;
  
  public static final int progress_circular = 2131297242;
  
  public static final int progress_horizontal = 2131297243;
  
  public static final int radio = 2131297276;
  
  public static final int screen = 2131297332;
  
  public static final int scrollIndicatorDown = 2131297337;
  
  public static final int scrollIndicatorUp = 2131297338;
  
  public static final int scrollView = 2131297339;
  
  /**
   * The search_* ids span 2131297343 to 2131297383 but with gaps, for example from 2131297355 to
   * 2131297375.
   */
  public static final int search_badge = 2131297343;
  
  public static final int search_bar = 2131297344;
  
  public static final int search_button = 2131297346;
  
  public static final int search_close_btn = 2131297347;
  
  public static final int search_edit_frame = 2131297348;
  
  public static final int search_go_btn = 2131297350;
  
  public static final int search_mag_icon = 2131297353;
  
  public static final int search_plate = 2131297355;
  
  public static final int search_src_text = 2131297375;
  
  public static final int search_voice_btn = 2131297383;
  
  public static final int select_dialog_listview = 2131297441;
  
  public static final int shortcut = 2131297474;
  
  /**
   * showCustom, showHome and showTitle hold the consecutive values 2131297475 to 2131297477,
   * directly after shortcut at 2131297474.
   */
  public static final int showCustom = 2131297475;
  
  public static final int showHome = 2131297476;
  
  public static final int showTitle = 2131297477;
  
  public static final int spacer = 2131297509;
  
  public static final int split_action_bar = 2131297511;
  
  /**
   * src_atop, src_in and src_over are consecutive, 2131297513 to 2131297515.
   */
  public static final int src_atop = 2131297513;
  
  public static final int src_in = 2131297514;
  
  public static final int src_over = 2131297515;
  
  public static final int status_bar_latest_event_content = 2131297523;
  
  public static final int submit_area = 2131297554;
  
  public static final int tabMode = 2131297563;
  
  public static final int text = 2131297572;
  
  public static final int text2 = 2131297573;
  
  public static final int textSpacerNoButtons = 2131297574;
  
  public static final int thumb = 2131297590;
  
  public static final int time = 2131297592;
  
  /**
   * Set to 2131297593 in the static block, one above time and three below title_template.
   */
  public static final int title;
  
  public static final int title_template = 2131297596;
  
  public static final int topPanel = 2131297629;
  
  public static final int up = 2131297683;
  
  public static final int useLogo = 2131297698;
  
  public static final int withText = 2131297775;
  
  public static final int wrap_content = 2131297776;
  
  static {
    // grid, icon, label and title are blank finals set here, so unlike the other fields they are
    // not compile-time constants: they can't serve as case labels or annotation values, and each
    // read goes through this class, triggering its initialization the first time.
    grid = 2131296820;
    icon = 2131296865;
    label = 2131296977;
    title = 2131297593;
  }
}
