package unnamed;

/**
 * A growable list of object references
 */
public class ObjectList {
    
    private Object[]	items = new Object[1];
    private int			capacity = 1;
    private int			count = 0;
    
    /**
     * ObjectList constructor
     */
    public ObjectList(){
        // The constructor and clear() both start at capacity 10, replacing the initial size-1
        // array.
        capacity = 10;
        items = new Object[10];
        count = 0;
    }
    
    /**
     * Removes all objects from the list and resets the capacity.
     */
    public synchronized final void clear(){
        capacity = 10;
        items = new Object[10];
        count = 0;
    }
    
    /**
     * Adds an object reference to the list.
     * @param o The object to add
     */
    public synchronized final void add(Object o){
        if (count < capacity) {
            items[count] = o;
            count++;
        } else {
            // Grows by 10 slots at a time, copying every existing reference.
            Object[] newBank =
                    new Object[capacity + 10];
            for (int i = 0; i < items.length; i++) {
                newBank[i] = items[i];
            }
            items = newBank;
            capacity += 10;
            items[count] = o;
            count++;
        }
    }
    
    /**
     * Removes an object reference from the list.
     * @param o The object to remove
     */
    public synchronized final boolean remove(Object o){
        // Matches by reference, removes only the first match, and shifts later items down to keep
        // order.
        for(int i=0; i<count; i++){
            if(items[i] == o){
                for(int j=i; j<count-1; j++){
                    items[j] = items[j+1];
                }
                count--;
                // Nulls the freed slot so the list no longer holds the removed object.
                items[count] = null;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the number of objects in the list
     */
    public synchronized final int size(){
        return count;
    }
    
    /**
     * Returns the object at the specified index
     */
    public synchronized final Object get(int index){
        // Out-of-range indexes return null rather than throwing.
        if(index < count && index >= 0){
            return items[index];
        }
        else return null;
    }
    
    /**
     * Returns the first object in the list
     */
    public synchronized final Object first(){
        // Has no count check: on an empty list it returns null or a stale slot.
        return items[0];
    }
}
