package privaza.android.baselib.model.livestream;

import java.io.Serializable;

/**
 * A host of a live stream.
 */
public class InfluencerInfo implements Serializable {


}
