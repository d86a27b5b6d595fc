package com.calderex.phoneposapi;

public final class R {
    private R(){}
}
