package ru.syrovio.rustorepush;

public final class R {
    private R() {}
}
