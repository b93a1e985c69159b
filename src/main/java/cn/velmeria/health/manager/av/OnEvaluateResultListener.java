package cn.velmeria.health.manager.av;

/**
 * Hears of every evaluation of a doctor sent through VideoDoctorManager: the server's code (0:
 * saved) and the evaluated inquiry's id.
 */
public interface OnEvaluateResultListener {
    void onEvaluateResultChange(int result, String inquiryId);
}
