/*
 * CRUD endpoints for balance change records, each forwarding straight to
 * BalanceChangeDetailService and wrapping the service's return value in Result.success. The same
 * handlers are reachable under both path prefixes. No handler here reads the request, carries
 * @RequirePermission or performs a shop-scope check; any such rule has to come from the service or
 * from elsewhere in request handling. Create returns the new id, update and delete return the
 * service's boolean, and reads return the service's result as is, including null for a missing
 * record.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.BalanceChangeDetailDTO;
import com.zentevex.yuminailcore.service.BalanceChangeDetailService;
import com.zentevex.yuminailcore.vo.BalanceChangeDetailVO;

import java.util.List;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

// 余额变动明细接口控制器
@RestController
@RequestMapping({"/balance-change-detail", "/api/balance-change-detail"})
public class BalanceChangeDetailController {

  private final BalanceChangeDetailService balanceChangeDetailService;

  @PostMapping({"/create"})
  public Result<Long> createBalanceChangeDetail(@RequestBody BalanceChangeDetailDTO balanceChangeDetailDTO) {
    Long id = balanceChangeDetailService.createBalanceChangeDetail(balanceChangeDetailDTO);
    return Result.success(id);
  }

  @PutMapping({"/update/{id}"})
  public Result<Boolean> updateBalanceChangeDetail(@PathVariable Long id,
      @RequestBody BalanceChangeDetailDTO balanceChangeDetailDTO) {
    // Whatever the service returns, true or false, is sent back inside a successful Result, so a
    // failed update is not reported as an error here.
    boolean success = balanceChangeDetailService.updateBalanceChangeDetail(id, balanceChangeDetailDTO);
    return Result.success(success);
  }

  @DeleteMapping({"/delete/{id}"})
  public Result<Boolean> deleteBalanceChangeDetail(@PathVariable Long id) {
    boolean success = balanceChangeDetailService.deleteBalanceChangeDetail(id);
    return Result.success(success);
  }

  @GetMapping({"/get/{id}"})
  public Result<BalanceChangeDetailVO> getBalanceChangeDetailById(@PathVariable Long id) {
    BalanceChangeDetailVO balanceChangeDetailVO = balanceChangeDetailService.getBalanceChangeDetailById(id);
    return Result.success(balanceChangeDetailVO);
  }

  @GetMapping({"/list/all"})
  public Result<List<BalanceChangeDetailVO>> listAllBalanceChangeDetails() {
    List<BalanceChangeDetailVO> balanceChangeDetailVOs = balanceChangeDetailService.listAllBalanceChangeDetails();
    return Result.success(balanceChangeDetailVOs);
  }

  // Filters by the owning user's id rather than by record id, and takes userId from the path with
  // no comparison to the caller.
  @GetMapping({"/list/user/{userId}"})
  public Result<List<BalanceChangeDetailVO>> listBalanceChangeDetailsByUserId(@PathVariable Long userId) {
    List<BalanceChangeDetailVO> balanceChangeDetailVOs = balanceChangeDetailService.listBalanceChangeDetailsByUserId(userId);
    return Result.success(balanceChangeDetailVOs);
  }

  public BalanceChangeDetailController(final BalanceChangeDetailService balanceChangeDetailService) {
    this.balanceChangeDetailService = balanceChangeDetailService;
  }
}
