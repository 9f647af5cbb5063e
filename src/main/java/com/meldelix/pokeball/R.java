package com.meldelix.pokeball;

public final class R {
}
