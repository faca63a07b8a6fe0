/*
 * Holds use case entries and turns them into a UseCaseView that sorts each entry's outputs by
 * kind. toSession hands the list from c() to UseCaseView, which copies it into its own list, so
 * entries later added to or removed from that list do not show in the view. Each of the view's
 * four getters walks the copy in entry order and keeps one accessor's non-null results.
 */
package app.camera2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.camera.core.impl.c_2;

import s.b1_2;

/** A set of use case entries. */
public final class UseCaseList extends b1_2<UseCaseEntry> {
  /**
   * With no arguments Arrays.asList gives an empty list, which is how createEmpty builds an empty
   * instance.
   */
  public UseCaseList(UseCaseEntry... useCases) {
    a(Arrays.asList(useCases));
  }

  public static UseCaseList createEmpty() {
    return new UseCaseList();
  }

  @Override
  public b1_2<UseCaseEntry> clone() {
    // The copy is built through createEmpty, so it is a UseCaseList whatever static type the
    // caller sees.
    b1_2<UseCaseEntry> clone = createEmpty();
    clone.a(c());

    return clone;
  }

  public UseCaseView toSession() {
    return new UseCaseView(
        c()
    );
  }

  /** A copy of the entries that collects the non-null result of each entry per kind. */
  public static final class UseCaseView {
    private final List<UseCaseEntry> items = new ArrayList<>();

    UseCaseView(List<UseCaseEntry> list) {
      for (UseCaseEntry useCase : list) {
        items.add(useCase);
      }
    }

    public List<c_2> getPreviews() {
      List<c_2> previews = new ArrayList<>();

      // Entries without a preview are skipped, so the result can be shorter than the entry count,
      // or empty.
      for (UseCaseEntry useCase : items) {
        c_2 item = useCase.getPreview();
        if (item != null) {
          previews.add(item);
        }
      }

      return previews;
    }

    public List<c_2> getImageCaptures() {
      List<c_2> imageCaptures = new ArrayList<>();

      for (UseCaseEntry useCase : items) {
        c_2 item = useCase.getImageCapture();
        if (item != null) {
          imageCaptures.add(item);
        }
      }

      return imageCaptures;
    }

    public List<c_2> getVideoCaptures() {
      List<c_2> videoCaptures = new ArrayList<>();

      for (UseCaseEntry useCase : items) {
        c_2 item = useCase.getVideoCapture();
        if (item != null) {
          videoCaptures.add(item);
        }
      }

      return videoCaptures;
    }

    public List<c_2> getAnalyses() {
      List<c_2> analyses = new ArrayList<>();

      for (UseCaseEntry useCase : items) {
        c_2 item = useCase.getAnalysis();
        if (item != null) {
          analyses.add(item);
        }
      }

      return analyses;
    }
  }
}
