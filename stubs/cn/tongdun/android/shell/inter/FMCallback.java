// Stand-in for the Tongdun SDK's callback interface.
package cn.tongdun.android.shell.inter;

public interface FMCallback {
    void onEvent(String blackBox);
}
