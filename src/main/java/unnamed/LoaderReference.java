/*
 * Holds a RecipientLoader weakly, so a view's tag does not keep the task reachable.
 */
package unnamed;

import java.lang.ref.WeakReference;

final class LoaderReference
{

    public LoaderReference(RecipientLoader recipientloader)
    {
        loaderRef = new WeakReference(recipientloader);
    }

    final WeakReference loaderRef;
}
