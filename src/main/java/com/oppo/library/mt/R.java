package com.oppo.library.mt;

public final class R {
    private R() {
    }
}
