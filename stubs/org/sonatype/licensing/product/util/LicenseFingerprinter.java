// Stand-in for the host (licence fingerprinter): the host program is not served here.
package org.sonatype.licensing.product.util;

public interface LicenseFingerprinter
{
  String calculate();
}
