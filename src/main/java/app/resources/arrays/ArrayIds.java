/*
 * Integer ids for array resources, one per name, running consecutively from 2130903040 to
 * 2130903062 in declaration order. Most are constant variables; two are set in the static block
 * instead, though their values still fill their places in the sequence.
 */
package app.resources.arrays;

public final class ArrayIds {
  public static final int first_launch_cover_experiment_entries = 2130903040;
  
  public static final int first_launch_cover_experiment_entries_values = 2130903041;
  
  public static final int first_launch_experiment_entries = 2130903042;
  
  public static final int first_launch_experiment_entries_values = 2130903043;
  
  public static final int ngl_experiment_entries = 2130903044;
  
  public static final int ngl_experiment_entries_values = 2130903045;
  
  public static final int override_enable_persistent_video_ad_entries = 2130903046;
  
  public static final int override_enable_persistent_video_ad_entries_values = 2130903047;
  
  public static final int override_persistent_video_ad_frequency_interval_entries = 2130903048;
  
  public static final int override_persistent_video_ad_frequency_interval_entries_values = 2130903049;
  
  public static final int pref_app_mode = 2130903050;
  
  public static final int pref_app_mode_values = 2130903051;
  
  public static final int pref_content_cache_location = 2130903052;
  
  public static final int pref_content_cache_location_values = 2130903053;
  
  public static final int pref_content_cache_max_size_values = 2130903054;
  
  public static final int pref_data_usage;
  
  public static final int pref_flip_orientation = 2130903056;
  
  public static final int pref_flip_orientation_values = 2130903057;
  
  public static final int pref_font_size = 2130903058;
  
  public static final int pref_font_size_values = 2130903059;
  
  public static final int pref_widget_updates;
  
  public static final int topic_picker_list_experiment_entries = 2130903061;
  
  public static final int topic_picker_list_experiment_entries_values = 2130903062;
  
  static {
    // pref_data_usage and pref_widget_updates are blank finals, so they aren't compile-time
    // constants: they can't be case labels, and reading them initializes this class. Their values
    // 2130903055 and 2130903060 sit between their neighbours.
    pref_data_usage = 2130903055;
    pref_widget_updates = 2130903060;
  }
}
