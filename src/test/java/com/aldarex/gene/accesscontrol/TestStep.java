package com.aldarex.gene.accesscontrol;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEAction;
import com.aldarex.gene.timerecorder.GENETimerRecorder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

/**
 * Test step: sets the context field "ran", records dbTime as a DB sub-timing and, when the field
 * "hold" is "yes", signals {@link #entered} and waits for {@link #release}.
 */
public class TestStep extends GENEAction {
	public static Semaphore entered = new Semaphore(0);
	public static CountDownLatch release = new CountDownLatch(1);
	private long dbTime;

	public void setDbTime(long dbTime) {
		this.dbTime = dbTime;
	}

	public String execute(Context context) throws GENEException {
		context.setDataValue("ran", "yes");
		if (dbTime > 0)
			GENETimerRecorder.addThreadValue(GENETimerRecorder.TYPE_DBACCESS, dbTime);
		if ("yes".equals(context.getDataValue("hold"))) {
			entered.release();
			try {
				release.await();
			} catch (InterruptedException e) {
				throw new GENEException(e);
			}
		}
		return "0";
	}
}
