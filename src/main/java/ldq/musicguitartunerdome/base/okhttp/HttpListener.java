/*
 * Result contract: parsed object on success, message string on failure.
 */
package ldq.musicguitartunerdome.base.okhttp;

public interface HttpListener<T> {
        public void onSuccess(T result);
        public void onFailure(String error);

}
