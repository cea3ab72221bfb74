/*
 * Builds one database session that owns a DAO for each of twelve entity tables over a single
 * SQLiteDatabase. For each DAO, the constructor takes its entry from the caller's configuration
 * map and makes a private copy. It gives that copy an identity scope of the requested type and
 * hands it to a new DAO bound to this session. Each DAO is then registered under its entity class,
 * so the base session can route entity-level calls to it. After construction the DAOs never change
 * and are handed out through plain getters.
 */
package com.cyvelin.smartegg.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One configuration per DAO, each cloned from the caller's map, so that initIdentityScope acts
     * on this session's copy and not on the shared map entry.
     */
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig brandDaoConfig;
    private final DaoConfig codeDaoConfig;
    private final DaoConfig customCodeDaoConfig;
    private final DaoConfig remoterDaoConfig;
    private final DaoConfig sceneDaoConfig;
    private final DaoConfig timerDaoConfig;
    private final DaoConfig beaconDaoConfig;
    private final DaoConfig notificationDaoConfig;
    private final DaoConfig eggDaoConfig;
    private final DaoConfig eggTemptureDaoConfig;
    private final DaoConfig ruleAirStatusDaoConfig;

    private final DeviceDao deviceDao;
    private final BrandDao brandDao;
    private final CodeDao codeDao;
    private final CustomCodeDao customCodeDao;
    private final RemoterDao remoterDao;
    private final SceneDao sceneDao;
    private final TimerDao timerDao;
    private final BeaconDao beaconDao;
    private final NotificationDao notificationDao;
    private final EggDao eggDao;
    private final EggTemptureDao eggTemptureDao;
    private final RuleAirStatusDao ruleAirStatusDao;

    /**
     * Every one of the twelve DAO classes must have an entry in daoConfigMap: a missing key makes
     * get return null, and the following clone call throws NullPointerException. The type argument
     * sets the same identity scope kind on all twelve copies.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        brandDaoConfig = daoConfigMap.get(BrandDao.class).clone();
        brandDaoConfig.initIdentityScope(type);

        codeDaoConfig = daoConfigMap.get(CodeDao.class).clone();
        codeDaoConfig.initIdentityScope(type);

        customCodeDaoConfig = daoConfigMap.get(CustomCodeDao.class).clone();
        customCodeDaoConfig.initIdentityScope(type);

        remoterDaoConfig = daoConfigMap.get(RemoterDao.class).clone();
        remoterDaoConfig.initIdentityScope(type);

        sceneDaoConfig = daoConfigMap.get(SceneDao.class).clone();
        sceneDaoConfig.initIdentityScope(type);

        timerDaoConfig = daoConfigMap.get(TimerDao.class).clone();
        timerDaoConfig.initIdentityScope(type);

        beaconDaoConfig = daoConfigMap.get(BeaconDao.class).clone();
        beaconDaoConfig.initIdentityScope(type);

        notificationDaoConfig = daoConfigMap.get(NotificationDao.class).clone();
        notificationDaoConfig.initIdentityScope(type);

        eggDaoConfig = daoConfigMap.get(EggDao.class).clone();
        eggDaoConfig.initIdentityScope(type);

        eggTemptureDaoConfig = daoConfigMap.get(EggTemptureDao.class).clone();
        eggTemptureDaoConfig.initIdentityScope(type);

        ruleAirStatusDaoConfig = daoConfigMap.get(RuleAirStatusDao.class).clone();
        ruleAirStatusDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, since each DAO takes
        // its config at construction; passing this links each DAO back to the session.
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        brandDao = new BrandDao(brandDaoConfig, this);
        codeDao = new CodeDao(codeDaoConfig, this);
        customCodeDao = new CustomCodeDao(customCodeDaoConfig, this);
        remoterDao = new RemoterDao(remoterDaoConfig, this);
        sceneDao = new SceneDao(sceneDaoConfig, this);
        timerDao = new TimerDao(timerDaoConfig, this);
        beaconDao = new BeaconDao(beaconDaoConfig, this);
        notificationDao = new NotificationDao(notificationDaoConfig, this);
        eggDao = new EggDao(eggDaoConfig, this);
        eggTemptureDao = new EggTemptureDao(eggTemptureDaoConfig, this);
        ruleAirStatusDao = new RuleAirStatusDao(ruleAirStatusDaoConfig, this);

        // Registering maps each entity class to its DAO inside the base session, which lets
        // session-level calls such as insert or load pick the DAO from the entity's class; an
        // entity class left out here would have no DAO for those calls.
        registerDao(Device.class, deviceDao);
        registerDao(Brand.class, brandDao);
        registerDao(Code.class, codeDao);
        registerDao(CustomCode.class, customCodeDao);
        registerDao(Remoter.class, remoterDao);
        registerDao(Scene.class, sceneDao);
        registerDao(Timer.class, timerDao);
        registerDao(Beacon.class, beaconDao);
        registerDao(Notification.class, notificationDao);
        registerDao(Egg.class, eggDao);
        registerDao(EggTempture.class, eggTemptureDao);
        registerDao(RuleAirStatus.class, ruleAirStatusDao);
    }

    /**
     * Each getter returns the same DAO instance on every call for the life of the session.
     */
    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public BrandDao getBrandDao() {
        return brandDao;
    }

    public CodeDao getCodeDao() {
        return codeDao;
    }

    public CustomCodeDao getCustomCodeDao() {
        return customCodeDao;
    }

    public RemoterDao getRemoterDao() {
        return remoterDao;
    }

    public SceneDao getSceneDao() {
        return sceneDao;
    }

    public TimerDao getTimerDao() {
        return timerDao;
    }

    public BeaconDao getBeaconDao() {
        return beaconDao;
    }

    public NotificationDao getNotificationDao() {
        return notificationDao;
    }

    public EggDao getEggDao() {
        return eggDao;
    }

    public EggTemptureDao getEggTemptureDao() {
        return eggTemptureDao;
    }

    public RuleAirStatusDao getRuleAirStatusDao() {
        return ruleAirStatusDao;
    }
}
