/*
 * Collector subclass adding nothing; preemption latency comes straight from JamaicaGC.
 */
package javax.realtime;

class MarkAndSweepCollector extends JamaicaGC {
	public MarkAndSweepCollector() {
	}

	public RelativeTime getPreemptionLatency() {
		return super.getPreemptionLatency();
	}
}
