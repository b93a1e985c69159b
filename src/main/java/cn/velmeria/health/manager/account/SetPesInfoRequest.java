/*
 * Sends the PES server's address, numeric ip and port as a PesRequest. The server's result and
 * reply go to one callback through PesRequest's deliver step.
 */
package cn.velmeria.health.manager.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects to the user's PES server (address, or ip and port) before signing in.
 */
class SetPesInfoRequest extends PesRequest {
    private final PesLoginManager.OnCommonPesRequestCallback callback;
    private final String pesAddress;
    private final int pesIp;
    private final short pesPort;

    SetPesInfoRequest(PesLoginManager manager, String requestName, String replyName,
                      PesLoginManager.OnCommonPesRequestCallback callback, String pesAddress, int pesIp, short pesPort) {
        super(manager, requestName, replyName);
        this.callback = callback;
        this.pesAddress = pesAddress;
        this.pesIp = pesIp;
        this.pesPort = pesPort;
    }

    @Override
    void putParams(JSONObject json) throws JSONException {
        json.put("pes_address", pesAddress);
        json.put("pes_ip", pesIp);
        // The short port widens to an int and goes into the JSON as a plain number.
        json.put("pes_port", pesPort);
    }

    @Override
    void onReply(int result, JSONObject reply) {
        deliver(callback, result, reply);
    }
}
