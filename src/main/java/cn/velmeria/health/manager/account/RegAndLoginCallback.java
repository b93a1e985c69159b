/*
 * Receives a request's outcome by id: success with its parameters, failure with a message, or
 * timeout.
 */
package cn.velmeria.health.manager.account;

import android.os.Bundle;

public interface RegAndLoginCallback {

	public void responseSuccess(int requestId,Bundle requestParams);

	public void responseFail(int requestId, String errorMessage);

	public void timeOut(int requestId);

}
