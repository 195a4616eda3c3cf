/*
 * Keeps only targeting, category exclusions and a publisher-provided ID, copied at build; the real
 * SDK's getCustomTargeting returns a Bundle rather than a map of lists.
 */
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the outside Play services ads SDK, which is not served here. It holds only the members the app calls: an ad request with its custom targeting and category exclusions.
 */
public final class PublisherAdRequest {
    private final Map<String, List<String>> customTargeting;
    private final Set<String> categoryExclusions;
    private final String publisherProvidedId;

    private PublisherAdRequest(Builder builder) {
        customTargeting = Collections.unmodifiableMap(new LinkedHashMap<>(builder.customTargeting));
        categoryExclusions = Collections.unmodifiableSet(new LinkedHashSet<>(builder.categoryExclusions));
        publisherProvidedId = builder.publisherProvidedId;
    }

    public Map<String, List<String>> getCustomTargeting() {
        return customTargeting;
    }

    public Set<String> getCategoryExclusions() {
        return categoryExclusions;
    }

    public String getPublisherProvidedId() {
        return publisherProvidedId;
    }

    public static final class Builder {
        private final Map<String, List<String>> customTargeting = new LinkedHashMap<>();
        private final Set<String> categoryExclusions = new LinkedHashSet<>();
        private String publisherProvidedId;

        public Builder addCustomTargeting(String key, String value) {
            List<String> values = new ArrayList<>();
            values.add(value);
            customTargeting.put(key, values);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.put(key, new ArrayList<>(values));
            return this;
        }

        public Builder addCategoryExclusion(String category) {
            categoryExclusions.add(category);
            return this;
        }

        public Builder setPublisherProvidedId(String id) {
            publisherProvidedId = id;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
