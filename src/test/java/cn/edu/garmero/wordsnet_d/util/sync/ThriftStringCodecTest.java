package cn.edu.garmero.wordsnet_d.util.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cn.edu.garmero.wordsnet_d.bean.sync.WordLog;

import org.junit.Test;

/** Sync uploads word logs as Thrift binary, gzipped into a string: it must come back field for field. */
public class ThriftStringCodecTest {

    @Test
    public void wordLogSurvivesEncodeAndDecode() throws Exception {
        WordLog log = new WordLog().setIndex_word_id(4711).setTime_set(1700000000).setDegree_fm(3);

        String wire = ThriftStringCodec.encode(log);
        WordLog back = new WordLog();
        ThriftStringCodec.decode(wire, back);

        assertEquals(log, back);
        assertNotEquals(new WordLog().setIndex_word_id(4712), back);
    }
}
