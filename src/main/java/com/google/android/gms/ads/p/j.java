/*
 * Carries a boolean and two binders through a Parcel in the safe-parcel format. The constructor
 * wraps the first binder with e72.a and keeps the second as it is. writeToParcel turns the first
 * back into a binder with asBinder, while k wraps the stored raw binder through f2.a on every
 * call.
 */
package com.google.android.gms.ads.p;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.ads.c2;
import com.google.android.gms.internal.ads.e72;
import com.google.android.gms.internal.ads.f2;
import com.google.android.gms.internal.ads.f72;

public final class j extends AbstractSafeParcelable {
  public static final Parcelable.Creator<j> CREATOR = new n();
  private final boolean b;
  private final f72 c;
  private final IBinder d;

  /**
   * A null first binder leaves c null rather than passing null to e72.a.
   */
  j(boolean flag, IBinder binder,
      IBinder otherBinder) {
    this.b = flag;
    this.c =
        binder != null ? e72.a(binder) : null;
    this.d = otherBinder;
  }

  public final boolean i() {
    return b;
  }

  public final f72 j() {
    return c;
  }

  public final c2 k() {
    return f2.a(d);
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    // Field ids 1 to 3 must stay stable, since the reading side matches values by these ids rather
    // than by order.
    int header = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeBoolean(out, 1, i());
    // A null c is written as a null binder, so it round-trips as null.
    SafeParcelWriter.writeIBinder(out, 2, c == null ? null : c.asBinder(), false);
    SafeParcelWriter.writeIBinder(out, 3, d, false);
    SafeParcelWriter.finishObjectHeader(out, header);
  }
}
