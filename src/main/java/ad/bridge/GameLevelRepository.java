package ad.bridge;

import com.lannevel.box.entity.GameLevel;

import java.util.List;

/**
 * Storage for GameLevel entries, read back per user id.
 */
public interface GameLevelRepository {

    void addLevels(GameLevel... levels);

    void deleteLevels(List<GameLevel> levels);


    List<GameLevel> loadLevels(String userId);

}
