/*
 * Keeps a three-slot score table in memory and mirrors it to a record store as pairs of records,
 * each pair a name followed by its score as decimal text. The constructor loads the table.
 * isInHighscore tells whether a score would enter it, and saveHighscore inserts the score in
 * descending order, shifting lower entries down and dropping the last, then rewrites the store.
 * Failures when reading or writing are printed and leave the in-memory table as it stands.
 */
package gm;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 本地分数管理
 */
public class LocalHighscoreMgmt {
	/**
	 * 分数表的记录名称
	 */
	private static final String STORE_NAME = "nutsandmilk_high";

	/**
	 * 分数表实体
	 */
	private Entry[] entries;

	/**
	 * 构造器
	 */
	public LocalHighscoreMgmt() {
		read();
	}

	/**
	 * 获取分数表
	 */
	public Entry[] getHighscores() {
		return this.entries;
	}

	/**
	 * 是否能进入分数表
	 */
	public boolean isInHighscore(int score) {
		// A null slot means the table is not full, so any score enters; a score equal to a listed
		// one does not displace it.
		for (int i = 0; i < this.entries.length; i++) {
			if (this.entries[i] == null || score > this.entries[i].getScore()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 保存分数
	 */
	public void saveHighscore(String name, int score) {
		for (int i = 0; i < this.entries.length; i++) {
			if (this.entries[i] == null || score > this.entries[i].getScore()) {
				if (i < (this.entries.length - 1)) {
					// Shifts slots i onward down by one, dropping the last; e.g. with 90, 50, 20 a
					// new 60 gives i = 1, then 90, 50, 50, then 90, 60, 50.
					System.arraycopy(this.entries, i, this.entries, i + 1, this.entries.length - (i + 1));
				}
				this.entries[i] = new Entry(name, score);
				break;
			}
		}
		try {
			this.write();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取分数表
	 */
	private void read() {
		// 实例化
		this.entries = new Entry[3];
		// 声明RecordStore对象
		RecordStore recordStore = null;
		try {
			// 打开分数表存储
			recordStore = RecordStore.openRecordStore(STORE_NAME, true);
			// 获取记录条数
			byte entryCount = (byte) recordStore.getNumRecords();
			// 调整为偶数条（名称与分数成对）
			entryCount = (byte) (entryCount - entryCount % 2);
			// 分数表循环
			byte entryIndex = 0;
			// Record IDs start at 1, so entry k reads record 2k+1 as its name and 2k+2 as its
			// score; entryCount was rounded down to even so an unpaired last record is skipped.
			for (int i = 1; i <= entryCount && entryIndex < this.entries.length; i += 2) {
				// An empty record (an empty name) reads back as null, so its size is asked first.
				this.entries[entryIndex++] = new Entry(recordStore.getRecordSize(i) == 0 ? ""
						: new String(recordStore.getRecord(i)),
						Integer.parseInt(new String(recordStore.getRecord(i + 1))));
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 写入分数表
	 */
	private void write() throws RecordStoreException {
		byte[] data = null;
		// 打开分数表存储
		RecordStore recordStore = RecordStore.openRecordStore(STORE_NAME, true);
		try {
			// 获取下一个记录ID
			int nextRecordID = recordStore.getNextRecordID();
			int index = 1;
			// 分数表循环
			for (int i = 0; i < this.entries.length; i++) {
				if (this.entries[i] != null) {
					data = this.entries[i].getName().getBytes();
					// 记录已存在则覆盖，否则新增
					if (index < nextRecordID) {
						recordStore.setRecord(index, data, 0, data.length);
						data = String.valueOf(this.entries[i].getScore()).getBytes();
						recordStore.setRecord(index + 1, data, 0, data.length);
					} else {
						recordStore.addRecord(data, 0, data.length);
						data = String.valueOf(this.entries[i].getScore()).getBytes();
						recordStore.addRecord(data, 0, data.length);
					}
				}
				// Advanced for null slots too, so each slot keeps its fixed pair of IDs.
				index += 2;
			}
		} finally {
			// 关闭分数表存储
			recordStore.closeRecordStore();
		}
	}

	/**
	 * 分数表实体
	 */
	public static class Entry {
		/**
		 * 玩家名称
		 */
		private String name;
		/**
		 * 积分
		 */
		private int score;

		/**
		 * 构造器
		 */
		public Entry(String name, int score) {
			this.name = name;
			this.score = score;
		}

		/**
		 * 获取玩家名称
		 */
		public String getName() {
			return this.name;
		}

		/**
		 * 获取积分
		 */
		public int getScore() {
			return this.score;
		}
	}

}
