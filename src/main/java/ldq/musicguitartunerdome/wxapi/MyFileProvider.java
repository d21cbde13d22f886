/*
 * Subclasses the support library FileProvider and adds no behaviour of its own.
 */
package ldq.musicguitartunerdome.wxapi;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
