package cn.velmeria.phoneplus.audioadapter.model;

/**
 * One named step of a call's audio routing (for example "processIncall").
 */
public class AudioModule {

    private String m_Name;

    public AudioModule(String name) {
        this.m_Name = name;
    }

    public String getName() {
        return m_Name;
    }

    @Override
    public String toString() {
        return "{AudioModule : " + this.m_Name + "}";
    }
}
