/*
 * Holds one shared, de-duplicated list of ringtones and the index of the chosen one; callers fill
 * it with addRingTone, may sort it by title, then pick an entry by index.
 */
package cn.aldevia.admin.karassnsecurity.manager;

import cn.aldevia.admin.karassnsecurity.bean.RingToneInfo;
import cn.aldevia.admin.karassnsecurity.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RTManager {

	private static RTManager instance;

	private final List<RingToneInfo> ringTones = new ArrayList<>();
	private int selectedIndex;

	public static RTManager getInstance() {
		if (instance == null) {
			synchronized (RTManager.class) {
				if (instance == null) {
					instance = new RTManager();
				}
			}
		}
		return instance;
	}

	private RTManager() {

	}

	/**
	 * Duplicates are judged through contains, so by RingToneInfo's equals.
	 */
	public synchronized void addRingTone(RingToneInfo ringTone) {
		if (!ringTones.contains(ringTone)) {
			ringTones.add(ringTone);
		}
	}

	public void sortRingTones() {
		for (RingToneInfo ringToneInfo : ringTones) {
			L.logInfo(ringToneInfo.getTitle());
		}
		Collections.sort(ringTones, new Comparator<RingToneInfo>() {
			@Override
			public int compare(RingToneInfo lhs, RingToneInfo rhs) {
				return lhs.getTitle().compareTo(rhs.getTitle());
			}
		});
	}

	public void clearRingTones() {
		ringTones.clear();
	}

	public List<RingToneInfo> getRingTones() {
		return ringTones;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * selectedIndex starts at 0 and is not checked against the list, so ArrayList.get throws when
	 * the list is empty or the index is out of range.
	 */
	public RingToneInfo getSelectedRingTone() {
		return ringTones.get(selectedIndex);
	}
}
