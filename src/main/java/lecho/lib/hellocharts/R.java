package lecho.com.zbar.lib.hellocharts;

public final class R {
}
