/*
 * Body positions, each with a degree offset that PositionMonitor adds to the roll before mapping
 * the result to a position.
 */
package com.pelnotia.lorrizo.position_handle;

public enum Position {
	NONE {
		public int getOffset() {
			return 0;
		}
	},
	BED {
		public int getOffset() {
			return 0;
		}
	},
	RIGHT {
		public int getOffset() {
			return 0;
		}
	},
	LEFT {
		public int getOffset() {
			return 180;
		}
	},
	BACK {
		public int getOffset() {
			return 270;
		}
	},
	FRONT {
		public int getOffset() {
			return 90;
		}
	};
	public abstract int getOffset();

}
