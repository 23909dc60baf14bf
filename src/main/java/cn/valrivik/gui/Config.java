/*
 * Four boolean constants (interface fields are implicitly static and final) that switch preview
 * and replacement behaviour.
 */
package cn.valrivik.gui;

public interface Config {
	
	//只预览的分辨率
	public boolean guiPreviewOnly = true;
	
	//只预览第一张logo
	public boolean guiPreviewFirstOnly = false;
	
	//使用选定文件只替换首尾图片
	public boolean guiReplaceFirstLastOnly = true;
	
	//使用选定文件只一一对应替换图片
	public boolean replaceOnly = true;

	
}
