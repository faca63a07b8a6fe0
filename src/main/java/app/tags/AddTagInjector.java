/*
 * HiltAddTagFragment casts its generated component to this to inject AddTagFragment.
 */
package app.tags;

public interface AddTagInjector {
    void inject(AddTagFragment fragment);
}
