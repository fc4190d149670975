// Stand-in for the Supersonic ads SDK (an ad service, not served; not rebuilt): called members only.
package com.supersonic.mediationsdk.logger;

public class SupersonicError {
  private final int m_code;
  private final String m_message;

  public SupersonicError(int code, String message) {
    m_code = code;
    m_message = message;
  }
  public int getErrorCode() {
    return m_code;
  }
  public String getErrorMessage() {
    return m_message;
  }
}
