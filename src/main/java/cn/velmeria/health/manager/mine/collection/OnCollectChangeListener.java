package cn.velmeria.health.manager.mine.collection;

/**
 * Hears every add and delete of a collected doctor that UserCollectionDoctorManager made,
 * with the server's code (0: done) and the doctor's id.
 */
public interface OnCollectChangeListener {
    void onAddCollectResult(int errorCode, String doctorId);

    void onDeleteCollectResult(int errorCode, String doctorId);
}
