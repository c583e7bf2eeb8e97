/*
 * Converts Thrift objects to and from raw bytes with the binary protocol over an in-memory buffer.
 * read fills an existing object in place, and write returns a new array.
 */
package cn.edu.garmero.wordsnet_d.util.sync;

import java.io.IOException;
import java.util.Arrays;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryBuffer;
import org.apache.thrift.transport.TTransport;

class ThriftBinaryIo {

    // convert binary data to thrift object
    static <T extends TBase<?, ?>, F extends TFieldIdEnum> void
    read(byte[]data, TBase<T, F> thriftObject) throws TException, IOException {
        TTransport transport = new TMemoryBuffer(32);
        TBinaryProtocol binaryIn = new TBinaryProtocol(transport);
        transport.write(data);
        thriftObject.read(binaryIn);
    }

    // convert thrift object to binary data
    static <T extends TBase<?, ?>, F extends TFieldIdEnum> byte[]
    write(TBase<T, F> thriftObject) throws TException, IOException {
        TMemoryBuffer transport = new TMemoryBuffer(32);
        thriftObject.write(new TBinaryProtocol(transport));
        // getArray returns the whole backing array, which can be longer than the data; copying
        // only length() bytes means 40 encoded bytes give a 40-byte result.
        return Arrays.copyOf(transport.getArray(), transport.length());
    }

}
