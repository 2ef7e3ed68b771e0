/*
 * Translates four-character channel codes and event codes into display strings, using two lookup
 * tables filled once when the singleton is built. Each code listed in initMappings is passed to a
 * helper whose switch picks a string resource and resolves it through UIUtils.getString. The
 * strings are therefore fixed at construction and reused afterwards. getName and getEventName read
 * one table each, and getCombinedName joins a channel name directly followed by an event name.
 */
package cn.aldevia.admin.karassnsecurity.manager;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class PCManage {
	private static PCManage instance = null;
	/**
	 * Keyed by the exact four-character string, so leading zeros matter: "0001" is found, "1" is
	 * not.
	 */
	private Map<String, String> nameByCode = new HashMap<String, String>();
	/**
	 * Event code to display string, filled by putEventMapping with the same exact-string keys.
	 */
	private Map<String, String> nameByEvent = new HashMap<String, String>();

	
	private PCManage() {
		initMappings();
	}

	/**
	 * Built on the first call; building resolves all 44 mapped strings at once.
	 */
	public static PCManage getInstance() {
		if (instance == null) {
			instance = new PCManage();
		}

		return instance;
	}

	/**
	 * Concatenates with no separator. A code missing from either table yields null from
	 * HashMap.get, which string concatenation renders as the text null; a known channel with an
	 * unknown event gives that channel's name followed by null.
	 */
	public String getCombinedName(String code, String event) {
		String keyName = nameByCode.get(code);
		String eventName = nameByEvent.get(event);

		return keyName + eventName;
	}

	/**
	 * Both single lookups return null for a code that was never mapped.
	 */
	public String getName(String code){
		return nameByCode.get(code);
	}
	public String getEventName(String event){
		return nameByEvent.get(event);
	}


	/**
	 * Lists 25 channel codes (0000 to 0008 and 0101 to 0116) and 19 event codes. A new code must
	 * be listed here and also given a case in the matching switch, since a listed key with no case
	 * stores nothing.
	 */
	private void initMappings() {
		/**
		 * 通道名称
		 */
		putNameMapping("0000");
		putNameMapping("0001");
		putNameMapping("0002");
		putNameMapping("0003");
		putNameMapping("0004");
		putNameMapping("0005");
		putNameMapping("0006");
		putNameMapping("0007");
		putNameMapping("0008");
		putNameMapping("0101");
		putNameMapping("0102");
		putNameMapping("0103");
		putNameMapping("0104");
		putNameMapping("0105");
		putNameMapping("0106");
		putNameMapping("0107");
		putNameMapping("0108");
		putNameMapping("0109");
		putNameMapping("0110");
		putNameMapping("0111");
		putNameMapping("0112");
		putNameMapping("0113");
		putNameMapping("0114");
		putNameMapping("0115");
		putNameMapping("0116");

		/**
		 * 通道事件
		 */
		putEventMapping("3401");
		putEventMapping("3441");
		putEventMapping("1401");
		putEventMapping("1137");
		putEventMapping("1302");
		putEventMapping("3302");
		putEventMapping("1301");
		putEventMapping("3301");
		putEventMapping("1121");
		putEventMapping("1100");
		putEventMapping("1101");
		putEventMapping("1110");
		putEventMapping("1111");
		putEventMapping("1130");
		putEventMapping("1131");
		putEventMapping("1120");
		putEventMapping("1570");
		putEventMapping("3552");
		putEventMapping("1552");

	}

	/**
	 * Each case stores one resolved string under the key it was given; there is no default, so an
	 * unknown key leaves the table unchanged.
	 */
	private void putNameMapping(String key) {
		switch (key) {
			case "0000":
				nameByCode.put(key, UIUtils.getString(R.string.name_host));
				break;
			case "0001":
				nameByCode.put(key, UIUtils.getString(R.string.name_r1));
				break;
			case "0002":
				nameByCode.put(key, UIUtils.getString(R.string.name_r2));
				break;
			case "0003":
				nameByCode.put(key, UIUtils.getString(R.string.name_r3));
				break;
			case "0004":
				nameByCode.put(key, UIUtils.getString(R.string.name_r4));
				break;
			case "0005":
				nameByCode.put(key, UIUtils.getString(R.string.name_r5));
				break;
			case "0006":
				nameByCode.put(key, UIUtils.getString(R.string.name_r6));
				break;
			case "0007":
				nameByCode.put(key, UIUtils.getString(R.string.name_r7));
				break;
			case "0008":
				nameByCode.put(key, UIUtils.getString(R.string.name_r8));
				break;
			case "0101":
				nameByCode.put(key, UIUtils.getString(R.string.name_d1));
				break;
			case "0102":
				nameByCode.put(key, UIUtils.getString(R.string.name_d2));
				break;
			case "0103":
				nameByCode.put(key, UIUtils.getString(R.string.name_d3));
				break;
			case "0104":
				nameByCode.put(key, UIUtils.getString(R.string.name_d4));
				break;
			case "0105":
				nameByCode.put(key, UIUtils.getString(R.string.name_d5));
				break;
			case "0106":
				nameByCode.put(key, UIUtils.getString(R.string.name_d6));
				break;
			case "0107":
				nameByCode.put(key, UIUtils.getString(R.string.name_d7));
				break;
			case "0108":
				nameByCode.put(key, UIUtils.getString(R.string.name_d8));
				break;
			case "0109":
				nameByCode.put(key, UIUtils.getString(R.string.name_d9));
				break;
			case "0110":
				nameByCode.put(key, UIUtils.getString(R.string.name_d10));
				break;
			case "0111":
				nameByCode.put(key, UIUtils.getString(R.string.name_d11));
				break;
			case "0112":
				nameByCode.put(key, UIUtils.getString(R.string.name_d12));
				break;
			case "0113":
				nameByCode.put(key, UIUtils.getString(R.string.name_d13));
				break;
			case "0114":
				nameByCode.put(key, UIUtils.getString(R.string.name_d14));
				break;
			case "0115":
				nameByCode.put(key, UIUtils.getString(R.string.name_d15));
				break;
			case "0116":
				nameByCode.put(key, UIUtils.getString(R.string.name_d16));
				break;
		}




	}

	/**
	 * Works like putNameMapping but fills the event table; a key with no case is skipped.
	 */
	private void putEventMapping(String key) {
		switch (key) {
			case "3401":
				nameByEvent.put(key, UIUtils.getString(R.string.txt_arm_home_off));
			break;
			case "3441":
				nameByEvent.put(key, UIUtils.getString(R.string.txt_arm_home));
			break;
			case "1401":
				nameByEvent.put(key, UIUtils.getString(R.string.txt_arm_cancel));
			break;
			case "1137":
				nameByEvent.put(key, UIUtils.getString(R.string.event_protect));
			break;
			case "1302":
				nameByEvent.put(key, UIUtils.getString(R.string.event_power_low));
			break;
			case "3302":
				nameByEvent.put(key, UIUtils.getString(R.string.event_power_low_recovery));
			break;
			case "1301":
				nameByEvent.put(key, UIUtils.getString(R.string.event_ac_off));
			break;
			case "3301":
				nameByEvent.put(key, UIUtils.getString(R.string.event_ac_on));
			break;
			case "1121":
				nameByEvent.put(key, UIUtils.getString(R.string.event_remote_arm));
			break;
			case "1100":
				nameByEvent.put(key, UIUtils.getString(R.string.event_treat_help));
			break;
			case "1101":
				nameByEvent.put(key, UIUtils.getString(R.string.event_dns_arm));
			break;
			case "1110":
				nameByEvent.put(key, UIUtils.getString(R.string.event_fire_arm));
			break;
			case "1111":
				nameByEvent.put(key, UIUtils.getString(R.string.event_fog_event));
			break;
			case "1130":
				nameByEvent.put(key, UIUtils.getString(R.string.event_no_theft));
			break;
			case "1131":
				nameByEvent.put(key, UIUtils.getString(R.string.txt_alarm_around));
			break;
			case "1120":
				nameByEvent.put(key, UIUtils.getString(R.string.txt_alarm_urgent));
			break;
			case "1570":
				nameByEvent.put(key, UIUtils.getString(R.string.panglu));
			break;
			case "3552":
				nameByEvent.put(key, UIUtils.getString(R.string.event_turn_on));
			break;
			case "1552":
				nameByEvent.put(key, UIUtils.getString(R.string.event_turn_off));
			break;

		}



	}

}
