package cn.velmeria.health.entity;

/**
 * A yes/no that one side raises and another side waits for (a view's "laid out" mark).
 */
public class Flag {

    private volatile boolean flag;

    public Flag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
