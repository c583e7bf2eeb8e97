/*
 * Callbacks a test screen provides: advance, optionally show the result, and open the writing
 * views.
 */
package cn.edu.garmero.wordsnet_d.data.test;

public interface TestActivityInterface {
  public void 	next(boolean showResult);
  public void 	showWriteWindow();
  public void displayWriteView();
}
