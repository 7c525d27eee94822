package net.sf.pritelor.common;

/**
 * This interface should be implemented by Queue implementations
 * in the program. Each dequeue or enqueue operation is atomic in
 * itself and hence need not be synchronized externally. That makes
 * this class a suitable implementation to be used in multi-threaded
 * environments.
 * 
 * @param <ElementType> Type of element to be stored in this queue
 */
public interface SimpleQueue<ElementType> {

	/**
	 * Appends an element at the tail of the queue.
	 * @param element
	 */
	void enqueue(ElementType element);
	
	/**
	 * Removes and returns head of this queue (FIFO).
	 * @return Removes and returns head of this queue; null if 
	 * this queue is empty
	 */
	ElementType dequeue();
	
	/**
	 * Makes internal threads shutdown. Clients should ensure that 
	 * they only call this method on queue objects that do not contain
	 * threads for processing queue messages.
	 */
	void shutdown();
}
