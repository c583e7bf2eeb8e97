/*
 * Encodes a Thrift object as binary bytes and gzip-compresses them into a string with StringUtils.
 * decode runs these steps in reverse and fills the passed object in place.
 */
package cn.edu.garmero.wordsnet_d.util.sync;

import cn.edu.garmero.wordsnet_d.util.StringUtils;

import java.io.IOException;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;

public class ThriftStringCodec {

    public static <T extends TBase<?, ?>, F extends TFieldIdEnum>
    String encode(TBase<T, F> thriftObject) throws TException, IOException {
        return StringUtils.gzipCompress(ThriftBinaryIo.write(thriftObject));
    }

    public static <T extends TBase<?, ?>, F extends TFieldIdEnum>
    void decode(String str, TBase<T, F> thriftObject) throws IOException, TException {
        ThriftBinaryIo.read(StringUtils.gzipDecompress(str), thriftObject);
    }

}
