/*
 * Re-registers saved stretching alarms after the device finishes booting, by loading every
 * StretchingVo row and passing each one to a StretchAlarmReceiver.
 */
package com.wellefen.stretching;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellefen.stretching.dbvo.StretchingVo;
import com.orm.query.Select;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {
	/**
	 * One receiver instance is reused to schedule every row.
	 */
	StretchAlarmReceiver alarm = new StretchAlarmReceiver();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other broadcast action is ignored.
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			/* 알람 등록 */
			try {
				List<StretchingVo> stretchingVoList = Select.from(StretchingVo.class).list();
				for (int i = 0; i < stretchingVoList.size(); i++) {
					StretchingVo stretchingVo = stretchingVoList.get(i);
					alarm.setAlarm(context, stretchingVo);
					alarm.setRequestCode(stretchingVo.getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
