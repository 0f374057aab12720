/**
 * Watches a request: if its controller is still busy after TIMEOUT ms, the request is given up
 * and answered as a network failure.
 */
final class NetworkTask implements Runnable
{
    NetworkTask(NetworkController controller)
    {
        this.controller = controller;
    }

    public final void run()
    {
        long deadline = System.currentTimeMillis() + TIMEOUT;
        while (controller.busy)
        {
            if (System.currentTimeMillis() > deadline)
            {
                controller.timeOut();
                return;
            }
            try
            {
                Thread.sleep(100L);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    private static final long TIMEOUT = 30000L;
    private final NetworkController controller;
}
