/*
 * Sends one request through the shared communication controller on a background thread. When the
 * task finishes, it routes the response to the launching activity's success or error callback,
 * depending on whether the response reports itself correct.
 */
package pl.tellezo.android.utils.comm;

import android.app.Activity;
import android.content.Context;

import pl.tellezo.android.utils.app.ActivityTask;
import pl.tellezo.android.utils.comm.controller.CommController;

public abstract class CommTask<Resp extends HttpResponse, Req extends HttpRequest<Resp>, Obj extends JsonMessageObject> extends ActivityTask<Resp>{
	
	public interface CommListener {
		public void onTaskSuccess(HttpResponse response);
		public void onTaskError(HttpResponse response);
	}
	
	private CommListener mListener;
	private Req mRequest;
	private Context mContext;
	
	/**
	 * The intersection bound makes a single object serve as both the Context passed to the
	 * controller and the listener that receives the result.
	 */
	public <A extends Activity & CommListener> CommTask(A activity, Req request) {
		mListener = activity;
		mContext = activity;
		mRequest = request;
	}
	
	@Override
	public Resp doInBackground() {
		return CommController.getInstance(mContext).send(mRequest);
	}

	@Override
	public void onPostExecute(Resp result) {
		if(result.isCorrect()){
			mListener.onTaskSuccess(result);
		}else{
			mListener.onTaskError(result);
		}
		super.onPostExecute(result);
	}
}
