package cn.velmeria.health.ui.home.videodoctor;

/**
 * The name the program's callers use for the evaluation screen; the screen is
 * {@link VideoDoctorEvaluateActivity}, whose startActivity callers reach through this name.
 */
public class VideoDoctorEvaluateUI extends VideoDoctorEvaluateActivity {
}
