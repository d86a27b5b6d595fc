package eu.elnerex.mapi.opi.nl;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.io.InputStream;

public class NetworkIo {

  public static byte[] fullRead(InputStream is, int howManyBytes) {
    try {
      return IOUtils.toByteArray(is, howManyBytes);
    } catch (IOException e) {
      // A length header cut short by the end of the stream reads as length 0, which the coder
      // reports as an empty message; any other short read is an error.
      if (howManyBytes == 4 && StringUtils.isNotEmpty(e.getMessage()) && e.getMessage().contains("Unexpected read size")) {
        return new byte[4];
      }

      throw new RuntimeException(e);
    }
  }
}
