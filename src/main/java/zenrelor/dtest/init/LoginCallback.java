/*
 * Declares an empty interface whose instances InitAsyncTask may pass to RegistrationTask.
 */
package zenrelor.dtest.init;

public interface LoginCallback {
}
