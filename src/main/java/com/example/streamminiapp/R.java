package com.example.streamminiapp;

public final class R {

    private R() {
    }

    public static final class color {

        private color() {
        }

        public static int black = 0x7f060021;

        public static int purple_200 = 0x7f0602e1;

        public static int purple_500 = 0x7f0602e2;

        public static int purple_700 = 0x7f0602e3;

        public static int teal_200 = 0x7f0602f0;

        public static int teal_700 = 0x7f0602f1;

        public static int white = 0x7f0602f6;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int ic_launcher_background = 0x7f0800e2;

        public static int ic_launcher_foreground = 0x7f0800e3;
    }

    public static final class id {

        private id() {
        }

        public static int main = 0x7f0a0112;
    }

    public static final class layout {

        private layout() {
        }

        public static int activity_main = 0x7f0d001c;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int ic_launcher = 0x7f0f0000;

        public static int ic_launcher_round = 0x7f0f0001;
    }

    public static final class string {

        private string() {
        }

        public static int app_name = 0x7f11001c;
    }

    public static final class style {

        private style() {
        }

        public static int Theme_StreamMiniApp = 0x7f120296;
    }

    public static final class xml {

        private xml() {
        }

        public static int backup_rules = 0x7f140000;

        public static int data_extraction_rules = 0x7f140001;
    }
}
