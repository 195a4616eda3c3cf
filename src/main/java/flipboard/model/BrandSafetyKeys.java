package flipboard.model;

import java.util.List;
import java.util.Map;

/**
 * The brand safety classification of a page, used as ad targeting keys.
 */
public class BrandSafetyKeys {

    public List<String> keys;
    public Map<String, String> kvs;
}
