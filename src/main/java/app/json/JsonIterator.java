/*
 * Reads a stream holding one JSON document per line and turns each line into the requested type
 * through GsonHelper.fromJson. hasNext peeks a single character and rewinds, next consumes the
 * whole line, and close releases the reader; read errors are printed and give false or null. The
 * empty variant has nothing to return, and remove does nothing in either.
 */
package app.json;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;

public interface JsonIterator<T> extends Iterator<T> {
  void close();
  
  class EmptyJsonIterator<T> implements JsonIterator<T> {
    @Override
    public void close() {}
    
    @Override
    public boolean hasNext() {
      return false;
    }
    
    @Override
    public T next() {
      return null;
    }
    
    @Override
    public void remove() {}
  }
  
  class JsonIteratorImpl<T> implements JsonIterator<T> {
    private final BufferedReader reader;
    
    private final Class<T> type;
    
    JsonIteratorImpl(BufferedReader reader, Class<T> type) {
      this.reader = reader;
      this.type = type;
    }
    
    @Override
    public void close() {
      try {
        this.reader.close();
        return;
      } catch (IOException iOException) {
        iOException.printStackTrace();
        return;
      } 
    }
    
    @Override
    public boolean hasNext() {
      boolean bool;
      try {
        // Peek one character and rewind so the next line stays unread.
        this.reader.mark(1);
        // read() gives -1 at end of stream, which ends iteration.
        if (this.reader.read() > 0) {
          bool = true;
        } else {
          bool = false;
        } 
        this.reader.reset();
        return bool;
      } catch (RuntimeException runtimeException) {
        runtimeException.printStackTrace();
        return false;
      } catch (IOException iOException) {
        iOException.printStackTrace();
        return false;
      } 
    }
    
    @Override
    public T next() {
      try {
        String str = this.reader.readLine();
        // A line GsonHelper.fromJson can't parse comes back as null without stopping iteration; at
        // end of stream readLine gives null, and so does next.
        return (T)((str != null) ? GsonHelper.fromJson(str, (Class)this.type) : null);
      } catch (RuntimeException runtimeException) {
        runtimeException.printStackTrace();
        return null;
      } catch (IOException iOException) {
        iOException.printStackTrace();
        return null;
      } 
    }
    
    @Override
    public void remove() {}
  }
}
