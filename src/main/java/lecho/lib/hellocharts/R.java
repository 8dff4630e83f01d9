package lecho.lib.hellocharts;

public final class R {
}
