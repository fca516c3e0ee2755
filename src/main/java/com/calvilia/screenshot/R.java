package com.calvilia.screenshot;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int filepaths = 2131886080;

        private xml() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689499;
        private string() {
        }
    }
}
