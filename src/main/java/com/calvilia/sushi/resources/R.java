package com.calvilia.sushi.resources;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int network_security_config = 2131886081;

        private xml() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689499;

        private string() {
        }
    }
}
