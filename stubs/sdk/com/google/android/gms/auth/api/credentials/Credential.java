package com.google.android.gms.auth.api.credentials;

/**
 * Stand-in for Play services' saved credential (not served): an id (email or username), its
 * password when one was saved, and the user's name.
 */
public final class Credential {
    private final String id;
    private final String password;
    private final String name;

    Credential(String id, String password, String name) {
        this.id = id;
        this.password = password;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public static final class Builder {
        private final String id;
        private String password;
        private String name;

        public Builder(String id) {
            this.id = id;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Credential build() {
            return new Credential(id, password, name);
        }
    }
}
