package cn.velmeria.health.manager.registration;

/**
 * Hears the result of sending or checking an SMS code: resultId 0 on success, else the server's
 * code (RegResultId). The registration server sends no login code or access token with these
 * answers, so loginCode is the result id and accessToken the server's message.
 */
public interface OnGetCodeListener {
    void onComplete(int resultId, int loginCode, String accessToken);
}
