/*
 * Hands out worker threads that run released event handlers. get either reuses a shared worker
 * cached per priority and heap mode or builds a private one, then raises its use count, which also
 * grows its handler queue. Callers queue handlers with addHandler, and each worker's run loop
 * takes them from a circular array in order, runs them and drops their memory-area reference. free
 * lowers the use count, and a private worker whose count reaches zero is told to exit and is
 * joined. Creation arguments travel through static fields so that the worker can be built inside
 * another memory area.
 */
package javax.realtime;

import com.norrerel.jamaica.lang.Wait;

class AEHThreadPool {

	static class AEHThreadLogic implements Runnable {
		private static int threadIdCounter = 0;
		private boolean wantExit = false;

		/**
		 * Circular queue: slots from nextHandlerToExecute up to but not including
		 * lastHandlerToExecute are pending. Equal indices mean empty, so the array must always
		 * have more slots than there are pending handlers.
		 */
		AsyncBaseEventHandler[] handlersToExecute = new AsyncBaseEventHandler[0];
		int nextHandlerToExecute;
		int lastHandlerToExecute;
		static final AbsoluteTime ARRIVALTIME_ALREADY_SET = new AbsoluteTime(0L,
				0);

		// The thread running this logic
		final RealtimeThread thread;

		/**
		 * Number of get calls not yet matched by free; it sets the queue size.
		 */
		int useCount;

		boolean shared;

		public AEHThreadLogic(SchedulingParameters pri, boolean noheap,
				boolean shared) {
			this.shared = shared;
			// A no-heap thread starts in this object's memory area; a heap thread joins the
			// utility thread group.
			thread = (noheap) ?

				new NoHeapRealtimeThread(pri, null, null,
						MemoryArea.getMemoryArea(this), null, this) :

				new RealtimeThread(pri, null, null, null, null, this,
						RealtimeThread.getUtilityThreadGroup());

			// Do not inherit the memory area stack of the creating thread
			thread.parameters().inheritedAreas_ = null;
			thread.setName("AbstractAsyncEventHandlerThread["
					+ (threadIdCounter++)
					+ ((pri instanceof PriorityParameters) ? (",pri="
							+ ((PriorityParameters) pri).getPriority()) : "")
					+ ((noheap) ? ",no heap" : "")
					+ ((shared) ? ",shared" : "") + "]");
			thread.setDaemon(true);

			this.nextHandlerToExecute = 0;
			this.lastHandlerToExecute = 0;

			thread.start();
		}

		synchronized void incUseCount() {
			useCount++;
			// Runs the growth inside the area that holds the current array, so the new array lands
			// in that same area.
			MemoryArea.getMemoryArea(handlersToExecute).executeInArea(
					allocHandlersArray);

		}

		void decUseCount() {
			--useCount;
			if (!shared && useCount == 0)
				stopIt();

		}

		private void stopIt() {
			synchronized (this) {
				wantExit = true;
				notify();
			}
			// A worker that stops itself from inside a handler cannot join itself, so only other
			// threads join.
			if (thread != Thread.currentThread()) {
				Wait.join(thread);
			}
		}

		public synchronized void addHandler(AsyncBaseEventHandler handler,
				AbsoluteTime time) {
			if (handler == null)
				throw new IllegalArgumentException("handler argument is null");
			// A handler already queued (index >= 0) takes no second slot; only its release is
			// recorded.
			if (handler.addedToExecutionThread < 0) // only if necessary
			{
				int last = lastHandlerToExecute;
				handler.addedToExecutionThread = last;

				handlersToExecute[last] = handler;
				last++;
				lastHandlerToExecute = (last == handlersToExecute.length) ? 0
						: last;
				// Raised here and lowered by run after the handler has run, which keeps the
				// handler's area alive while it waits.
				MemoryArea.getMemoryArea(handler).incReferenceCount(true);

				notify();
			}

			handler.addRelease(time);
		}

		// Grows the queue so that it can hold one entry per user
		private Runnable allocHandlersArray = new Runnable() {
			public void run() {
				int oldLength = handlersToExecute.length;
				// Grows when length <= useCount, to useCount + 1 + useCount/2: useCount 4 gives 7
				// slots. Pending entries are copied to the front in queue order.
				if (oldLength <= useCount) {
					AsyncBaseEventHandler[] newarr = new AsyncBaseEventHandler[useCount
							+ 1 + (useCount / 2)];
					int count = 0;
					for (int i = nextHandlerToExecute; i != lastHandlerToExecute; i = (i + 1) % oldLength)
						newarr[count++] = handlersToExecute[i];
					handlersToExecute = newarr;
					nextHandlerToExecute = 0;
					lastHandlerToExecute = count;
				}
			}
		};

		public void run() {

			while (true) {

				try {

					AsyncBaseEventHandler handler = null;

					boolean nxt;

					do {

						nxt = false;

						synchronized (this) {
							while (!wantExit
									&& nextHandlerToExecute == lastHandlerToExecute)
								wait();
						}

						int next = nextHandlerToExecute;

						if (next != lastHandlerToExecute) {
							nxt = true;

							synchronized (this) {
								next = nextHandlerToExecute;

								handler = handlersToExecute[next];

								handlersToExecute[next] = null;
								// -1 marks the handler as not queued, so addHandler will queue it
								// again on its next release.
								handler.addedToExecutionThread = -1;

								nextHandlerToExecute++;
								if (nextHandlerToExecute == handlersToExecute.length)
									nextHandlerToExecute = 0;

							}
							handler.run();
							MemoryArea.getMemoryArea(handler).decReferenceCount(
									true);
						}

					} while (nxt);

					// Exit is checked only after the queue drains, so handlers still pending when
					// stopIt is called are still run.
					if (wantExit)
						break;

				} catch (Exception e) {
					// exceptions must not terminate the worker thread
				}

			}
		}

	}

	
	/**
	 * Indexed by priority-table index; the +2 leaves room above the maximum priority, which
	 * allocAEHThreadLogic maps to the system priority.
	 */
	static AEHThreadLogic[] pool = new AEHThreadLogic[PriorityScheduler
			.instance().getMaxPriority() + 2];

	static AEHThreadLogic[] noheap_pool = new AEHThreadLogic[PriorityScheduler
			.instance().getMaxPriority() + 2];

	static synchronized AEHThreadLogic get(SchedulingParameters pp, boolean noheap,
			boolean shared) {
		AEHThreadLogic result = null;
		int pri = (pp instanceof PriorityParameters) ? ((PriorityParameters) pp)
				.indexInPriorityTable()
				: PriorityScheduler.instance().getNormPriority();

		create_pri = pri;
		create_noheap = noheap;
		create_shared = shared;

		if (shared) {
			// Shared workers outlive their callers, so they go to immortal memory for no-heap use
			// and to the heap otherwise.
			MemoryArea a = (noheap || 
					(Thread.currentThread() instanceof NoHeapRealtimeThread))  ?
					(MemoryArea) ImmortalMemory.instance() :
					(MemoryArea) HeapMemory.instance();

			result = (noheap ? noheap_pool : pool)[pri];
			if (result == null) {
				// The runnable reads the create_ fields and returns the worker through created;
				// get is synchronized, so these statics are not overwritten mid-call.
				a.enter(create, false);
				result = created;
				(noheap ? noheap_pool : pool)[pri] = result;
			}

		} else {
			result = allocAEHThreadLogic();
		}

		result.incUseCount();

		return result;
	}

	static synchronized void free(AEHThreadLogic eh) {
		eh.decUseCount();
	}

	static private int create_pri;
	static private boolean create_noheap;
	static private boolean create_shared;

	static private AEHThreadLogic created;

	static private Runnable create = new Runnable() {
		public void run() {
			AEHThreadPool.created = allocAEHThreadLogic();
		}
	};

	static private AEHThreadLogic allocAEHThreadLogic() {
		// A priority index above the scheduler's maximum selects SystemPriority.
		SchedulingParameters schedParams = create_pri > PriorityScheduler
				.instance().getMaxPriority() ?
			SystemPriority.instance :
			new PriorityParameters(create_pri);
		return new AEHThreadLogic(schedParams, create_noheap,
				create_shared);
	}
}
