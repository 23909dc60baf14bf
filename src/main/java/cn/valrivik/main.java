/*
 * Entry point that passes its arguments unchanged to logo.main.
 */
package cn.valrivik;

import cn.valrivik.to.bin.logo;

public class main{

	public static void main(String[] args) {
		logo.main(args);
	}

}
