package com.coloros.translate.engine.common.net;

import java.io.IOException;

import z9.f0_2;
import z9.x_2;

/**
 * Runs after HeaderInterceptor: sends the signed request on unchanged.
 */
public class SecondaryInterceptor implements x_2 {

    @Override
    public f0_2 a(x_2.a_2 chain) throws IOException {
        return chain.c(chain.a());
    }
}
